// Stand-in for the route configuration: engine parameters, installers, handler classes and endpoints.
package core.engine.renderer.config;

import web.Service;

import java.util.Vector;

public class RouteConfig {
	public Vector<RouteEntry> parameters = new Vector<RouteEntry>();
	public Vector<Service> installers = new Vector<Service>();
	public Vector<ClassEntry> classes = new Vector<ClassEntry>();
	public Vector<EndpointEntry> endpoints = new Vector<EndpointEntry>();
}
