/*
 * Captures a BaseDelhaizeActivity$3 instance and a GetUserDetailsCompleteEvent at creation so that
 * the static _lambda$onUserDetailsRetrieved$0 call can be handed around and run later as a plain
 * Runnable.
 */
package com.jalvirix.delhaize.common.activities;

import com.jalvirix.delhaize.common.network.otto.user.GetUserDetailsCompleteEvent;

final class BaseDelhaizeActivity$3$$Lambda$1 implements Runnable {
   private final BaseDelhaizeActivity$3 outer;
   private final GetUserDetailsCompleteEvent event;

   private BaseDelhaizeActivity$3$$Lambda$1(BaseDelhaizeActivity$3 outer, GetUserDetailsCompleteEvent event) {
      this.outer = outer;
      this.event = event;
   }

   public static Runnable lambdaFactory$(BaseDelhaizeActivity$3 outer, GetUserDetailsCompleteEvent event) {
      return new BaseDelhaizeActivity$3$$Lambda$1(outer, event);
   }

   @Override
   public void run() {
      // Both captured values are passed back unchanged, so every run() repeats the same call with
      // the same event.
      BaseDelhaizeActivity$3._lambda$onUserDetailsRetrieved$0(this.outer, this.event);
   }
}
