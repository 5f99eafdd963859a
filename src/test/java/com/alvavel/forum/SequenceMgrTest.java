/*
 * Calls nextID 50 times from the test thread and 50 times from a second thread at once. 100
 * distinct ids, none of them -1, show that no id was handed out twice and no call failed.
 */
package com.alvavel.forum;

import static org.junit.Assert.*;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

public class SequenceMgrTest {
	@Test
	public void twoCallersNeverGetTheSameId() throws Exception {
		Set<Long> ids = Collections.synchronizedSet(new HashSet<>());
		Runnable r = () -> {
			for (int i = 0; i < 50; i++)
				ids.add(SequenceMgr.nextID(SequenceMgr.ShopId));
		};
		Thread t = new Thread(r);
		t.start();
		r.run();
		t.join();
		assertEquals(100, ids.size());
		assertFalse(ids.contains(-1L));
	}
}
