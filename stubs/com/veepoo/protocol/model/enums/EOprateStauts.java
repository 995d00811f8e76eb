// Stand-in for the watch SDK (com.veepoo.protocol): the outcome of a setting written to the watch.
package com.veepoo.protocol.model.enums;

public enum EOprateStauts {
    SUCCESS
}
