/*
 * Stand-in for Umeng share's SnsPlatform (com.umeng.socialize.shareboard): a platform on the share board.
 */
package com.umeng.socialize.shareboard;

public class SnsPlatform {
}
