/*
 * Holds MyReceiver's canonical class name, resolved when the class is initialized, together with a
 * string constant.
 */
package com.baidu.tvshield.core.util;

import com.baidu.tvshield.x6.recv.MyReceiver;

public class ReceiverConstants {
    public static final String empty = "";
    public static final String receiverClassName = MyReceiver.class.getCanonicalName();
}
