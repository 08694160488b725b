// Stand-in for a Getui SDK config task queued by com.igexin.push.a.a; it does nothing.
package com.igexin.push.a;

class f implements Runnable {
	f(a owner) {
	}

	@Override
	public void run() {
	}
}
