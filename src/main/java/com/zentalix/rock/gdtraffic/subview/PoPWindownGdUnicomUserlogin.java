/*
 * Declares an empty class with no fields or methods of its own.
 */
package com.zentalix.rock.gdtraffic.subview;

public class PoPWindownGdUnicomUserlogin {
}
