/*
 * Callback pair through which a task hands back a result of type V and asks its owner for a value
 * of type K.
 */
package com.dorritro.android.player.support.tasks;

public interface ITaskCallback<K, V> {
	//异步线程返回时的回调接口
	public void postTaskResult(V result);
	//请求参数的回调接口
	public K requstparams();
}
