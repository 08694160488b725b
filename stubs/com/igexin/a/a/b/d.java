// Stand-in for the Getui SDK's task runner: runs each task at once on the calling thread.
package com.igexin.a.a.b;

public class d {
	private static final d INSTANCE = new d();

	public static d c() {
		return INSTANCE;
	}

	public boolean a(Runnable task, boolean first, boolean second) {
		task.run();
		return true;
	}
}
