// Highlight for widgets drawn through a batch: the texture is brightened towards white and its
// opaque parts get a warm glow, keeping the texture's own shape (alpha).
#ifdef GL_ES
precision mediump float;
#endif

varying vec4 v_color;
varying vec2 v_texCoords;

uniform sampler2D u_texture;

void main() {
    vec4 texel = texture2D(u_texture, v_texCoords);
    vec3 glow = vec3(1.0, 0.95, 0.75);
    vec3 bright = mix(texel.rgb, glow, 0.45) * 1.25;
    gl_FragColor = v_color * vec4(min(bright, vec3(1.0)), texel.a);
}
