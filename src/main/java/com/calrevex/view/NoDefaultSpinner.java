/*
 * Spinner that starts with no item selected and shows its prompt text in place of a selection.
 * setAdapter wraps the given adapter in a dynamic proxy, hands the proxy to the base Spinner, then
 * uses reflection to set AdapterView's hidden selected and next-selected positions to -1. When the
 * spinner asks the proxy for the view at a negative position, it inflates R.layout.spinner_item
 * with the prompt. Every other call goes straight to the wrapped adapter.
 */
package com.calrevex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.calrevex.unicom.R;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public class NoDefaultSpinner extends Spinner {  
    public NoDefaultSpinner(Context context) {  
        super(context);  
    }  
  
    public NoDefaultSpinner(Context context, AttributeSet attrs) {  
        super(context, attrs);  
    }  
  
    public NoDefaultSpinner(Context context, AttributeSet attrs, int defStyle) {  
        super(context, attrs, defStyle);  
    }  
  
  
    @Override  
    public void setAdapter(SpinnerAdapter orig) {  
        // The proxy has to be installed first, because the position reset below would otherwise be
        // undone when the base class takes the new adapter.
        SpinnerAdapter adapter = newProxy(orig);  
          
        super.setAdapter(adapter);  
  
        // Both private AdapterView setters are set to -1 so no row counts as chosen. If either
        // method is missing or inaccessible, the failure is rethrown as a RuntimeException.
        try {  
            final Method m = AdapterView.class.getDeclaredMethod("setNextSelectedPositionInt", int.class);  
            m.setAccessible(true);  
            m.invoke(this, -1);  
  
            final Method n = AdapterView.class.getDeclaredMethod("setSelectedPositionInt", int.class);  
            n.setAccessible(true);  
            n.invoke(this, -1);  
        }  
          
        catch (Exception e) {  
            throw new RuntimeException(e);  
        }  
    }  
  
  
    /**
     * The proxy implements only SpinnerAdapter and uses the wrapped adapter's class loader, so
     * callers can see it only as a SpinnerAdapter.
     */
    protected SpinnerAdapter newProxy(SpinnerAdapter obj) {  
        return (SpinnerAdapter)Proxy.newProxyInstance(obj.getClass().getClassLoader(),   
            new Class[]{SpinnerAdapter.class}, new SpinnerAdapterProxy(obj));  
    }  
  
  
    /**
     * This is a non-static inner class, so getContext() and getPrompt() below read from the
     * enclosing spinner.
     */
    public class SpinnerAdapterProxy implements InvocationHandler  
    {  
        protected SpinnerAdapter obj;  
        protected Method getView;  
          
        protected SpinnerAdapterProxy(SpinnerAdapter obj) {  
            this.obj = obj;  
              
            try {  
                // The getView Method is looked up once here, so each call to invoke only needs an
                // equals check.
                this.getView = SpinnerAdapter.class.getMethod("getView", int.class, View.class, ViewGroup.class);  
            }  
              
            catch (Exception e) {  
                throw new RuntimeException(e);  
            }  
        }  
  
        @Override public Object invoke(Object proxy, Method m, Object[] args) throws Throwable {  
            try {  
                // Only getView with a negative position is answered here. For example, position -1
                // gives the prompt view, while position 0 and every other adapter method are
                // forwarded to obj.
                return m.equals(this.getView) && (Integer)(args[0]) < 0 ? getView((Integer)args[0], (View)args[1], (ViewGroup)args[2]) : m.invoke(this.obj, args);  
            }  
  
            catch (InvocationTargetException e) {  
                throw e.getTargetException();  
            }  
  
            catch (Exception e) {  
                throw new RuntimeException(e);  
            }  
        }  
          
        /**
         * The negative branch returns a new TextView on every call and ignores convertView.
         */
        protected View getView(int position, View convertView, ViewGroup parent) throws IllegalAccessException {  
            if (position < 0) {  
				LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
                TextView tv = (TextView)inflater.inflate(R.layout.spinner_item, parent, false);  
                tv.setText(getPrompt());  
                  
                return tv;  
            }  
              
            return obj.getView(position, convertView, parent);  
        }  
    }  
}
