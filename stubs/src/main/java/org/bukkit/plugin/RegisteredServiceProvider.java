package org.bukkit.plugin;

/**
 * Stand-in for a registered service: the object that provides it.
 */
public class RegisteredServiceProvider<T> {
	private final T provider;
	
	public RegisteredServiceProvider(T provider) {
		this.provider = provider;
	}
	
	public T getProvider() {
		return provider;
	}
}
