/*
 * An RxJava consumer that holds a roster sender and a roster info captured at creation, and on
 * each emitted item passes both, plus the item, to the static CallRosterSender.handleRosterInfo.
 */
package vulture.module.call;

import vulture.module.call.sdk.CallSdkJniListener;

final class PostRosterInfoConsumer implements io.reactivex.functions.Consumer {
    private final CallRosterSender handler;
    private final CallSdkJniListener.PostRosterInfo rosterInfo;

    private PostRosterInfoConsumer(CallRosterSender handler,
                                   CallSdkJniListener.PostRosterInfo rosterInfo) {
        this.handler = handler;
        this.rosterInfo = rosterInfo;
    }

    /**
     * Returns the raw Consumer type.
     */
    public static io.reactivex.functions.Consumer create(CallRosterSender handler,
                                                         CallSdkJniListener.PostRosterInfo rosterInfo) {
        return new PostRosterInfoConsumer(handler, rosterInfo);
    }

    @Override // io.reactivex.functions.Consumer
    public void accept(Object obj) {
        // A non-PostRosterInfo item throws ClassCastException here.
        CallRosterSender.handleRosterInfo(this.handler, this.rosterInfo, (CallSdkJniListener.PostRosterInfo) obj);
    }
}
