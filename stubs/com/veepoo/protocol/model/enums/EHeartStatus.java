// Stand-in for the watch SDK (com.veepoo.protocol): the state of a heart reading.
package com.veepoo.protocol.model.enums;

public enum EHeartStatus {
    STATE_INIT, STATE_HEART_NORMAL
}
