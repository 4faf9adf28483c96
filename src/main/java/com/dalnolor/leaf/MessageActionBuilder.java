/*
 * Applies four changes to a protobuf-lite message through its builder. Each run method first calls
 * copyOnWrite, which gives the builder its own mutable copy of instance. A message built earlier
 * therefore stays unchanged, and then the matching LeafMessage mutator runs.
 */
package com.dalnolor.leaf;

import androidx.datastore.preferences.protobuf.GeneratedMessageLite;

public final class MessageActionBuilder extends GeneratedMessageLite.Builder {
	public final void runFirstAction()
	{
		// Each action calls copyOnWrite before changing instance. Any new action must keep that
		// order.
		copyOnWrite();
		((LeafMessage) instance).firstAction();
	}
	public final void runSecondAction()
	{
		copyOnWrite();
		((LeafMessage) instance).secondAction();
	}
	public final void runThirdAction()
	{
		copyOnWrite();
		((LeafMessage) instance).thirdAction();
	}
	public final void runFourthAction()
	{
		copyOnWrite();
		((LeafMessage) instance).fourthAction();
	}
    public MessageActionBuilder(GeneratedMessageLite m) {
        super(m);
    }
}
