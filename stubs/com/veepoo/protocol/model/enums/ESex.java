// Stand-in for the watch SDK (com.veepoo.protocol): the wearer's sex.
package com.veepoo.protocol.model.enums;

public enum ESex {
    MAN
}
