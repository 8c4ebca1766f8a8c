/*
 * Wraps the nullable message that request callbacks receive on failure or empty data.
 */
package android.jiang.com.library

class ws_ret(val msg: String?)
