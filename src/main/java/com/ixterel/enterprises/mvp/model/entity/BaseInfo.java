/*
 * Empty base class; anything extending it is Serializable.
 */
package com.ixterel.enterprises.mvp.model.entity;

import java.io.Serializable;

public class BaseInfo implements Serializable {
}
