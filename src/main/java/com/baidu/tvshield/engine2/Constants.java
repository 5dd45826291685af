/*
 * Holds one fixed encoded string as a public constant.
 */
package com.baidu.tvshield.engine2;

public class Constants {

	public final static String encodedData = "xVsfWSXp06cxOayEmNhuFgDKJQWgnkJ/sGR5v67Jk4UDdCnILlaY/M7p8L1V9Iur";


}
