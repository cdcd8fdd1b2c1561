/*
 * Options window of this client, inheriting all behaviour from VisualOptions unchanged.
 */
package seldavan;

import cchat.client.visual.VisualOptions;

public class OptionsWindow extends VisualOptions {}
