/*
 * Callback for a view event, given the source view id and a count.
 */
package com.torravio.f24.euro.TorravioLibs.app.buttons;

public interface ClickHandler
{
	void onEvent(ViewEvent eventCode, int sourceId, int cardinality);
}
