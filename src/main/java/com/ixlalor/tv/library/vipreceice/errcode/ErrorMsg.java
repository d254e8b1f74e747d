/*
 * An empty class: it declares no fields or methods.
 */
package com.ixlalor.tv.library.vipreceice.errcode;

public class ErrorMsg {
}
