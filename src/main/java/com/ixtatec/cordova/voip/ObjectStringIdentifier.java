/*
 * Something that can give a string identifier through getId.
 */
package com.ixtatec.cordova.voip;

public interface ObjectStringIdentifier {

    String getId();

}
