/*
 * Both actions share observer.closeCallBack as a flag. When the flag is -1, a finished reward
 * calls the page at once. Otherwise the reward stores 100, and only a later close that finds 100
 * calls the page.
 */
package com.weldeza.module.task.component

/**
 * The rewarded video of showNormalAdVideo played through: the page's callBack runs at once, or,
 * when the page sent isCloseCallBack, only once the ad is closed (see NormalAdNoAdAction).
 */
internal class NormalAdCloseAction(private val observer: NormalAdVideoObserver) : () -> Unit {
    override fun invoke() {
        if (observer.closeCallBack.element == -1) {
            observer.webView.invokeJs(observer.callBack)
        } else {
            // 100 marks a reward still waiting for the ad to close.
            observer.closeCallBack.element = 100
        }
    }
}

/** The ad of showNormalAdVideo closed: a reward that waited for the close calls the page back now. */
internal class NormalAdNoAdAction(private val observer: NormalAdVideoObserver) : () -> Unit {
    override fun invoke() {
        // Any value other than 100, such as -1, sends nothing here, so a page without
        // isCloseCallBack is called back only once.
        if (observer.closeCallBack.element == 100) {
            observer.webView.invokeJs(observer.callBack)
        }
    }
}
