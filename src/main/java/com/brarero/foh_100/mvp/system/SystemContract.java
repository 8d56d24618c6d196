/*
 * Pairs the system screen's presenter, which adds nothing to BasePersenter, with a view that
 * receives card info replies.
 */
package com.brarero.foh_100.mvp.system;

import com.brarero.foh_100_fr.base.BasePersenter;
import com.brarero.foh_100_fr.base.BaseView;
import com.brarero.sdk.service.command.reply.GetCardInfoReply;

public interface SystemContract {
    interface Persenter extends BasePersenter {

    }
    interface View extends BaseView<Persenter> {
        void showData(GetCardInfoReply getCardInfoReply);
    }
}
