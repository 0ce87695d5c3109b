package app.ad.base;

import android.view.ViewGroup;

import com.renlemex.ad.QqjAdConf;
import com.renlemex.ad.QqjAdItem;

/**
 * 广告提供标准
 */
public interface AdLoader<C> {

    /**
     * Returns true only when a request was started; results arrive through callback.
     */
    boolean load(QqjAdItem qqjAdItem, QqjAdConf qqjAdConf, ViewGroup viewGroup, C callback);

    void destroy();
}
