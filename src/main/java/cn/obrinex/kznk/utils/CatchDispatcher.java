/*
 * Holds one shared list of catch-selection listeners and passes each dispatched selection (entity,
 * content title, series index) to them in the order they were added. The list is created by the
 * first addListener, so dispatch does nothing before that.
 */
package cn.obrinex.kznk.utils;

import cn.obrinex.kznk.callback.CatchSelectListener;
import cn.obrinex.kznk.entity.CatchEntity;

import java.util.ArrayList;
import java.util.List;

public class CatchDispatcher
{
    private static CatchDispatcher instance;
    private List<CatchSelectListener> listeners;

    public static CatchDispatcher getInstance()
    {
        if (instance == null) instance = new CatchDispatcher();
        return instance;
    }

    public void addListener(CatchSelectListener listener)
    {
        // Duplicates are not checked, so a listener added twice is called twice per dispatch.
        if (listeners == null) listeners = new ArrayList<>();
        listeners.add(listener);
    }

    public void removeListener(CatchSelectListener listener)
    {
        if (listeners.contains(listener)) listeners.remove(listener);
    }

    public void dispatch(CatchEntity entity, String contentTitle, int seriesIndex)
    {
        if (listeners == null) return;
        for (CatchSelectListener l : listeners) l.onCatchSelected(entity, contentTitle, seriesIndex);
    }

    private CatchDispatcher()
    {
    }
}
