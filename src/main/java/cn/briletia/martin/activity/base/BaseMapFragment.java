package cn.briletia.martin.activity.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Every override here only calls through to BaseFragment2 and adds no behaviour of its own.
 */
public abstract class BaseMapFragment extends BaseFragment2 {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState)
    {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        return view;
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
    
    @Override
    public void _onResume()
    {
        super._onResume();

    }
    
    @Override
    public void _onPause()
    {
        super._onPause();

    }

    @Override
    public void _onDestroy()
    {

        super._onDestroy();
    }
}
