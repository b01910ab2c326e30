/*
 * Builds the LML parser for game HUD views when added to the engine. It is set up with the
 * game-screen syntax, the app UI skin and an ":empty" action. It then parses shared templates up
 * front: headers, buttons, the coin label and the map popups. The parser is dropped when the
 * system is removed, so getParser returns null outside that time.
 */
package lv.yarr.defence.screens.game.systems;

import com.badlogic.ashley.core.Engine;
import com.badlogic.ashley.core.EntitySystem;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.soldatix.common.lml.CommonLmlParser;
import com.soldatix.common.lml.CommonLmlParserBuilder;
import com.soldatix.common.lml.EmptyActorConsumer;

import lv.yarr.defence.App;
import lv.yarr.defence.screens.game.common.lml.GameScreenLmlSyntax;

public class LmlParserSystem extends EntitySystem {
    private CommonLmlParser lmlParser;

    public LmlParserSystem() {
        setProcessing(false);
    }

    @Override
    public void addedToEngine(Engine engine) {
        super.addedToEngine(engine);

        engine.getSystem(AssetsSystem.class).getManager();

        // The builder's result is cast to CommonLmlParser, which getParser returns.
        lmlParser = (CommonLmlParser) new CommonLmlParserBuilder()
                .syntax(new GameScreenLmlSyntax())
                .skin(App.inst().getUiSkin().getSkin())
                .action(":empty", new EmptyActorConsumer())
                .build();

        // Common
        lmlParser.parseTemplate(Gdx.files.internal("lml/game-hud/common/header.lml"));
        lmlParser.parseTemplate(Gdx.files.internal("lml/game-hud/common/btn-close.lml"));
        lmlParser.parseTemplate(Gdx.files.internal("lml/game-hud/common/btn-claim.lml"));
        lmlParser.parseTemplate(Gdx.files.internal("lml/game-hud/common/btn-double-reward.lml"));
        lmlParser.parseTemplate(Gdx.files.internal("lml/common/btn-unlock.lml"));
        lmlParser.parseTemplate(Gdx.files.internal("lml/game-hud/common/lbl-coins.lml"));

        // Popups
        lmlParser.parseTemplate(Gdx.files.internal("lml/game-hud/popup/map/pu-map-land.lml"));
        lmlParser.parseTemplate(Gdx.files.internal("lml/game-hud/popup/map/pu-map-island.lml"));
    }

    @Override
    public void removedFromEngine(Engine engine) {
        super.removedFromEngine(engine);

        // Releases the parser; getSkin needs it to be non-null.
        lmlParser = null;
    }

    public CommonLmlParser getParser() {
        return lmlParser;
    }

    public Skin getSkin() {
        // Reads the default skin from the parser's data, so it can be called only while the parser
        // exists.
        return lmlParser.getData().getDefaultSkin();
    }
}
