// Stand-in for the watch SDK (com.veepoo.protocol): a five-minute block of a day's stored data (nothing in it is read).
package com.veepoo.protocol.model.datas;

public class OriginData {
}
