/*
 * Wraps an AssistantService reference behind the empty ServiceLink interface.
 */
package com.ixvozo.wifiassist;

class ServiceHolder implements ServiceLink {
    final AssistantService  service;

    ServiceHolder(AssistantService service)
    {
        this.service = service;
    }

}
