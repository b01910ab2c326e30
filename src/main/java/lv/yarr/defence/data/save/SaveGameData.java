/*
 * Save type with no fields, so an instance carries no state of its own.
 */
package lv.yarr.defence.data.save;

public class SaveGameData {
}
