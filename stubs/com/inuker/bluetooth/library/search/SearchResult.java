// Stand-in for the watch SDK's Bluetooth library: one watch found by a scan, its name and address.
package com.inuker.bluetooth.library.search;

public class SearchResult {
    private final String name;
    private final String address;

    public SearchResult(String name, String address) {
        this.name = name;
        this.address = address;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }
}
