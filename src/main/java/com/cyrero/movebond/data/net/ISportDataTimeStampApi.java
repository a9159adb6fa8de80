/*
 * Network access for SportDataTimeStampEntity through the generic IRestApi calls only.
 */
package com.cyrero.movebond.data.net;

import com.cyrero.movebond.data.entity.SportDataTimeStampEntity;

public interface ISportDataTimeStampApi extends IRestApi<SportDataTimeStampEntity> {
}
