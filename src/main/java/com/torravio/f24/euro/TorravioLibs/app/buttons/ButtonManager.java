/*
 * Keeps one shared registry of clickable views, wrapped as ClickableButton, and a list of handlers
 * bound to view events. Callers get the single instance from getInstance. They register views by
 * id, optionally with a string prefix, so that getButton can switch their look later. Handlers are
 * added with addListener, and dispatch calls every handler bound to the given event in the order
 * they were added. Apart from getInstance, nothing here synchronizes the list or the map.
 */
package com.torravio.f24.euro.TorravioLibs.app.buttons;

import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

public class ButtonManager
{
	/**
	 * Created on the first getInstance call and kept for the life of the process.
	 */
	private static ButtonManager instance = null;

    /**
     * Bindings in insertion order; a handler added twice is called once per binding.
     */
    protected final ArrayList<Binding> listeners = new ArrayList<Binding>();
    /**
     * Keyed by the view id as text, or by a prefix followed by the id; registering again under the
     * same key replaces the earlier entry.
     */
    private final HashMap<String, ClickableButton> buttons = new HashMap<String, ClickableButton>();


    private ButtonManager()
    {}


	public static synchronized ButtonManager getInstance()
	{
		if (null == instance)
		{
			instance = new ButtonManager();
		}
		return instance;
	}


    public void addListener(ViewEvent eventCode, ClickHandler handler)
    {
        Binding binding = new Binding(eventCode, handler);
        listeners.add(binding);
    }


    /**
     * Compares handler and event by reference and removes only the first binding where both are
     * identical.
     */
    public void removeListener(ViewEvent eventCode, ClickHandler handler)
    {
        for (Binding ref : listeners)
        {
            if (ref.handler == handler)
                if (ref.event == eventCode)
                {
                    // Returning at once keeps the loop from going on over the changed list.
                    listeners.remove(ref);
                    return;
                }
        }
    }


	/**
	 * The view with this id inside parent must be a Button, because the result is cast and used
	 * without a null check; it is stored under the id as text, e.g. 42 under "42".
	 */
	public ClickableButton registerButton(View parent,int id, int activeColor, int inactiveColor, int disabledColor, View.OnClickListener onClickListener)
	{
        Button item  = (Button) parent.findViewById(id);
        item.setOnClickListener(onClickListener);

        ClickableButton button = new ClickableButton(item, 0, activeColor, inactiveColor, disabledColor);

        buttons.put(String.valueOf(id), button);
        return button;
	}


    /**
     * The entry is stored under key followed by the id, e.g. "menu" and 42 give "menu42";
     * getButton(String) and removeButton(String) need that combined string.
     */
    public ClickableButton registerButton(View parent, String key, int id, int activeColor, int inactiveColor, int disabledColor, View.OnClickListener onClickListener)
    {
        Button item  = (Button) parent.findViewById(id);
        item.setOnClickListener(onClickListener);

        ClickableButton button = new ClickableButton(item, 0, activeColor, inactiveColor, disabledColor);

        buttons.put(key + String.valueOf(id), button);
        return button;
    }


	/**
	 * Entries registered with a key prefix are not removed by the bare id.
	 */
	public void removeButton(int id)
	{
		buttons.remove(String.valueOf(id));
	}


    public void removeButton(String id)
    {
        buttons.remove(id);
    }


	/**
	 * Kind 1 marks a layout, which gets background changes but no text dimming.
	 */
	public ClickableButton registerLayout(View parent,int id, int activeColor, int inactiveColor, int disabledColor, View.OnClickListener onClickListener)
	{
        RelativeLayout item  = (RelativeLayout) parent.findViewById(id);
        item.setOnClickListener(onClickListener);

        ClickableButton button = new ClickableButton(item, 1, activeColor, inactiveColor, disabledColor);

        buttons.put(String.valueOf(id), button);
		return button;
	}

	public ClickableButton registerText(View parent,int id, int activeColor, int inactiveColor, int disabledColor, View.OnClickListener onClickListener)
	{
        TextView item  = (TextView) parent.findViewById(id);
        item.setOnClickListener(onClickListener);

        ClickableButton button = new ClickableButton(item, 2, activeColor, inactiveColor, disabledColor);

        buttons.put(String.valueOf(id), button);
		
		return button;
	}


	public ClickableButton getButton (int id)
	{
		return buttons.get(String.valueOf(id));
	}


    public ClickableButton getButton (String id)
    {
        return buttons.get(id);
    }


    /**
     * Handlers run synchronously on the caller's thread; they must not add or remove listeners,
     * because the ArrayList is iterated directly and fails on changes.
     */
    public void dispatch(ViewEvent eventCode, int id, int cardinality)
    {
        for (Binding binding : listeners)
        {
            if (binding.event == eventCode)  binding.handler.onEvent(eventCode, id, cardinality);
        }
    }
}
