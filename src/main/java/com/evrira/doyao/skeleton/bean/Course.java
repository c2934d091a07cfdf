/*
 * Serializable class with no fields or methods, so its instances carry no data.
 */
package com.evrira.doyao.skeleton.bean;

import java.io.Serializable;

public class Course implements Serializable {

}
