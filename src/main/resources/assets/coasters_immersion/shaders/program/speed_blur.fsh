#version 150

// Radial speed blur: each pixel averages samples taken toward the screen centre.
// Nothing is blurred inside ClearZone; the blur grows from there to the edges.

uniform sampler2D DiffuseSampler;

uniform float Strength;
uniform float ClearZone;

in vec2 texCoord;

out vec4 fragColor;

const int SAMPLES = 12;

void main() {
    vec2 fromCentre = texCoord - vec2(0.5);
    // 0 at the centre, 1 at the middle of each screen edge.
    float dist = length(fromCentre) * 2.0;
    float amount = Strength * clamp((dist - ClearZone) / max(1.0 - ClearZone, 0.0001), 0.0, 1.0);

    vec3 sum = vec3(0.0);
    for (int i = 0; i < SAMPLES; i++) {
        float scale = 1.0 - amount * float(i) / float(SAMPLES - 1);
        sum += texture(DiffuseSampler, vec2(0.5) + fromCentre * scale).rgb;
    }
    fragColor = vec4(sum / float(SAMPLES), 1.0);
}
