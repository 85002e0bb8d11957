/*
 * Carries two update counters for a match: updated_actions and updated_events_play.
 */
package com.torravio.f24.euro.data.model;

import com.torravio.f24.euro.TorravioLibs.list.Item;

public class MatchUpdate extends Item {

public int updated_actions;
public int updated_events_play;
}
