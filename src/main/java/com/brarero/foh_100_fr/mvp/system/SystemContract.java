/*
 * Pairs the system screen's view, which displays a card-info reply, with a presenter that adds
 * nothing to the base presenter contract.
 */
package com.brarero.foh_100_fr.mvp.system;

import com.brarero.foh_100_fr.base.BasePersenter;
import com.brarero.foh_100_fr.base.BaseView;
import com.brarero.sdk.service.command.reply.GetCardInfoReply;

public interface SystemContract {


    interface View extends BaseView<Persenter>{
        void showData(GetCardInfoReply getCardInfoReply);
    }

    interface Persenter extends BasePersenter{

    }
}
