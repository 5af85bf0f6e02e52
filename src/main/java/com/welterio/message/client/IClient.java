/*
 * Component type for a message client; it adds no members.
 */
package com.welterio.message.client;

import com.welterio.base.component.IComponent;

public interface IClient extends IComponent {
}
