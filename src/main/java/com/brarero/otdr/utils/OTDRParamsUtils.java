/*
 * Stores OTDRLightEyeParamsModel as JSON in the disk cache under the key LightEyeParams, through a
 * shared instance created on first use; each save replaces the previous entry.
 */
package com.brarero.otdr.utils;

import com.blankj.utilcode.util.CacheDiskUtils;
import com.blankj.utilcode.util.GsonUtils;
import com.brarero.otdr.model.OTDRLightEyeParamsModel;

public class OTDRParamsUtils {
    private static OTDRParamsUtils otdrParamsUtils;

    public static OTDRParamsUtils getInstance() {
        if (otdrParamsUtils == null) {
            otdrParamsUtils = new OTDRParamsUtils();
        }
        return otdrParamsUtils;
    }

    public void saveOtdrParams(OTDRLightEyeParamsModel otdrLightEyeParamsModel) {
        String json = GsonUtils.toJson(otdrLightEyeParamsModel);
        CacheDiskUtils.getInstance().put("LightEyeParams", json);
    }

    /**
     * Returns null rather than a default model when nothing has been saved or the stored text is
     * empty, so callers have to supply defaults themselves.
     */
    public OTDRLightEyeParamsModel getOtdrParams() {
        String json = CacheDiskUtils.getInstance().getString("LightEyeParams");
        if (json == null || "".equals(json)) {
            return null;
        }
        return GsonUtils.fromJson(json, OTDRLightEyeParamsModel.class);
    }

}
