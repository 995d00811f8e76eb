// Stand-in for the watch SDK (com.veepoo.protocol): whether the watch supports a function.
package com.veepoo.protocol.model.enums;

public enum EFunctionStatus {
    SUPPORT
}
