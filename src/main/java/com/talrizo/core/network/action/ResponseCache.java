/*
 * Byte-array cache keyed by long, Long or String ids, with calls to open, flush, trim, release and
 * destroy it.
 */
package com.talrizo.core.network.action;

public interface ResponseCache {

	public void destroy();

	public void flush();

	public byte[] get(long id);

	public byte[] get(Long id);

	public byte[] get(String key);

	public void open();

	public byte[] put(long id, byte[] data);

	public byte[] put(Long id, byte[] data);

	public byte[] put(String key, byte[] data);

	public void release();

	public void trimToSize();

}
