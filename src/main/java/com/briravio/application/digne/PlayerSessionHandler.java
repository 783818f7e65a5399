package com.briravio.application.digne;

import core.content.AppContext;
import core.engine.plugin.data.sources.DataSourceHolder;

public class PlayerSessionHandler extends APlayerImpl.PlayerSupport {
	private final APlayerImpl owner;
	
	public PlayerSessionHandler(APlayerImpl player, DataSourceHolder sources) {
		// PlayerSupport is an inner class, so the enclosing player is passed explicitly
		player.super(sources);
		this.owner = player;
	}
	
	@Override
	public int getNotificationId() {
		// Derived from the package name, so it is the same on every run and may be negative.
		return owner.getPackageName().hashCode();
	}

	@Override
	public void onContextReady(AppContext ctx) {
	}
}
