/*
 * Declares a byte-array store keyed by String, Long or long, with lifecycle calls to initialize,
 * free cached memory, release, destroy and save. The three TYPE constants name what happens when
 * the store fills.
 */
package com.talrizo.core.network.action;

public interface IPersistentLargeDataStore {

	public static final int TYPE_RECYCLE = 0;
	
	public static final int TYPE_STOP_WHEN_FULL = 1;
	
	public static final int TYPE_RESET_WHEN_FULL = 2;

	/**
	 * <p>功能:初始化</p>
	 */
	public void initialize();

	/**
	 * <p>功能:清理缓存资源</p>
	 */
	public void cleanupMemory();

	/**
	 * <p>功能:释放所有资源</p>
	 */
	public void release();

	/**
	 * <p>功能:销毁数据</p>
	 */
	public void destroy();

	/**
	 * <p>功能:保存数据</p>
	 */
	public void store();
	
	
	public byte[] get(String key);

	public byte[] get(Long key);
	
	public byte[] get(long key);

	public byte[] put(String key, byte[] value);
	
	public byte[] put(Long key, byte[] value);
	
	public byte[] put(long key, byte[] value);

}
