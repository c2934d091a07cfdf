/*
 * Serializable root type that the model classes extend, declaring an explicit serialVersionUID.
 */
package com.zenretec.capsule.model;

import java.io.Serializable;

/**
 * 模型共同的父类
 */
public class BaseModel implements Serializable {

    public static final long serialVersionUID = -449234165043167361L;
}
