/*
 * Empty class. The report screen test expects an instance registered as the web view's addmsg
 * JavaScript interface.
 */
package cn.alvarel.alvarel2s.utils

class JsBridge
