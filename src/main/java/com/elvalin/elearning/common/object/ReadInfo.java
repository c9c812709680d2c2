package com.elvalin.elearning.common.object;

import java.io.Serializable;

/**
 * Element of MessageInfo.read; no member of it is read. Serializable because MessageInfo is.
 */
public class ReadInfo implements Serializable {
}
