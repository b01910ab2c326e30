/*
 * Draws a mimicked actor through its own shader with additive blending (source alpha, one).
 * Afterwards it restores the batch's default shader and source-alpha/one-minus-source-alpha
 * blending, so later draws are unaffected.
 */
package com.badlogic.gdx.scenes.scene2d;

import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;

public class ShaderMimicActor extends MimicActor {

    private ShaderProgram shader;

    /**
     * Leaves the shader null, so the batch's default shader is used until setShader is called.
     */
    public ShaderMimicActor() {
        super();
    }

    public ShaderMimicActor(Actor target, ShaderProgram shader) {
        super(target);
        this.shader = shader;
    }

    public void setShader(ShaderProgram shader) {
        this.shader = shader;
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        batch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE);
        batch.setShader(shader);
        super.draw(batch, parentAlpha);
        batch.setShader(null);
        batch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
    }
}
