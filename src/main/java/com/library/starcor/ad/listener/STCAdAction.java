/*
 * Empty class with no state, handed to AdListener's ad event callbacks.
 */
package com.library.starcor.ad.listener;

public class STCAdAction {


}
