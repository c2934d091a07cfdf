/*
 * Declares an empty class; it has no fields or methods.
 */
package com.baidu.bdck.usercenter.fragment;

public class LoginZenronexFragment {
}
