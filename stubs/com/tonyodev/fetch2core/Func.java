// Stand-in for Fetch2's com.tonyodev.fetch2core.Func (tonyofrancis/Fetch, served by no registry here):
// the callback that Fetch calls on the main thread with the result of a query or an enqueue.
package com.tonyodev.fetch2core;

public interface Func<R> {
    void call(R result);
}
