package com.dalnorix.data.acquisition.beanExternal;

import java.io.Serializable;

/**
 * 采集SDK外部可感知的javabean，需要其接口均实现此接口
 *
 */
public interface BaseBeanExternal extends Serializable {
}
