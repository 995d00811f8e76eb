// Stand-in for the watch SDK (com.veepoo.protocol): the day's sport step data (its fields are the page's JSON keys).
package com.veepoo.protocol.model.datas;

public class SportData {
    private final int steps;
    private final double distance;
    private final double calories;

    public SportData(int steps, double distance, double calories) {
        this.steps = steps;
        this.distance = distance;
        this.calories = calories;
    }
}
