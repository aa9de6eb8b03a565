/*
 * Declares a class with no fields or methods, so it holds no state and offers nothing to call.
 */
package ro.ixvibex.mobile.utils;

public class ConnectivityUtils
{
}
