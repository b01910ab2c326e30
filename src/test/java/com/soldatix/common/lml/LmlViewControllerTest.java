/*
 * Checks that LmlViewController.parseLmlTemplate builds actors from an LML template and binds them
 * into the controller. @LmlActor fields are filled by id, and @LmlAction methods can be called
 * from template attributes. The parser is given a syntax, an empty skin and the ":empty" action.
 * The controller is registered with a ViewControllerManager on a stage, and the template is
 * written to a temporary file before it is parsed.
 */
package com.soldatix.common.lml;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.utils.viewport.ScreenViewport;
import com.github.czyzby.lml.annotation.LmlAction;
import com.github.czyzby.lml.annotation.LmlActor;
import com.soldatix.common.viewcontroller.LmlViewController;
import com.soldatix.common.viewcontroller.ViewControllerManager;
import lv.yarr.testsupport.HeadlessGdx;
import org.junit.Test;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

public class LmlViewControllerTest {

    public static class PanelViewController extends LmlViewController {
        @LmlActor("box")
        Container<Actor> box;
        Actor created;

        public PanelViewController(ViewControllerManager viewControllers, CommonLmlParser lmlParser) {
            super(viewControllers, lmlParser);
        }

        /**
         * Exposes parseLmlTemplate to the test.
         */
        Group parse(FileHandle file) {
            return parseLmlTemplate(file);
        }

        /**
         * The template's onCreate="boxCreated" is expected to call this with the created
         * container.
         */
        @LmlAction("boxCreated")
        public void boxCreated(Actor actor) {
            created = actor;
        }
    }

    @Test
    public void templateBindsActorFieldsAndActions() throws Exception {
        HeadlessGdx.start();
        CommonLmlParser parser = (CommonLmlParser) new CommonLmlParserBuilder()
                .syntax(new CommonLmlSyntax())
                .skin(new Skin())
                .action(":empty", new EmptyActorConsumer())
                .build();
        ViewControllerManager viewControllers = new ViewControllerManager(new Stage(new ScreenViewport()));
        PanelViewController controller = new PanelViewController(viewControllers, parser);
        viewControllers.add(controller);

        // The template is a real file on disk, read through Gdx.files, which HeadlessGdx.start
        // made available.
        FileHandle template = Gdx.files.absolute(java.io.File.createTempFile("panel", ".lml").getPath());
        template.writeString("<table><container id=\"box\" onCreate=\"boxCreated\" zIndex=\"0\"/></table>", false);
        Group root = controller.parse(template);

        assertNotNull(controller.box);
        // The container must sit directly inside the returned root, so the root is the table
        // itself.
        assertSame(root, controller.box.getParent());
        assertSame(controller.box, controller.created);
        // add registers the controller under its own class, so it can be looked up by that class.
        assertSame(controller, viewControllers.get(PanelViewController.class));
    }
}
