/*
 * An empty type with no fields or methods.
 */
package com.selmeria.popkorn.playgroup.model;

public class GameDetails {
}
