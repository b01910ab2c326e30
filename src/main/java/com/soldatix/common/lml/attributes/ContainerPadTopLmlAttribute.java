/*
 * LML attribute for a container's top padding: applyToContainer parses the raw value in its
 * vertical form, relative to the parent tag and the actor, and applyToCell copies the container's
 * resulting top padding onto a cell.
 */
package com.soldatix.common.lml.attributes;

import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.github.czyzby.lml.parser.LmlParser;
import com.github.czyzby.lml.parser.impl.attribute.container.AbstractSharedContainerAndCellLmlAttribute;
import com.github.czyzby.lml.parser.tag.LmlTag;
import com.github.czyzby.lml.util.LmlUtilities;

public class ContainerPadTopLmlAttribute extends AbstractSharedContainerAndCellLmlAttribute {
    @Override
    protected void applyToContainer(LmlParser parser, LmlTag tag, Container<?> actor, String rawValue) {
        actor.padTop(LmlUtilities.parseVerticalValue(parser, tag.getParent(), actor, rawValue));
    }
    @Override
    protected void applyToCell(Container<?> container, Cell<?> cell) {
        // Reads the value back from the container, since this method receives no raw value to
        // parse.
        cell.padTop(container.getPadTop());
    }
}
