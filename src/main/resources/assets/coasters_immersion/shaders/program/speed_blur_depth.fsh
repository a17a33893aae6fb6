#version 150

// Radial speed blur, as speed_blur.fsh, scaled by depth when UseDepth > 0.5:
// near geometry rushes past and gets the full blur, distant geometry and sky less.

uniform sampler2D DiffuseSampler;
uniform sampler2D DepthSampler;

uniform float Strength;
uniform float ClearZone;
uniform float Near;
uniform float Far;
uniform float UseDepth;

in vec2 texCoord;

out vec4 fragColor;

const int SAMPLES = 12;

// Distance from the camera in blocks, from the non-linear depth buffer value.
float linearDepth(float depth) {
    float z = depth * 2.0 - 1.0;
    return (2.0 * Near * Far) / (Far + Near - z * (Far - Near));
}

void main() {
    vec2 fromCentre = texCoord - vec2(0.5);
    float dist = length(fromCentre) * 2.0;
    float amount = Strength * clamp((dist - ClearZone) / max(1.0 - ClearZone, 0.0001), 0.0, 1.0);

    if (UseDepth > 0.5) {
        float blocks = linearDepth(texture(DepthSampler, texCoord).r);
        float nearness = 1.0 - clamp(blocks / max(Far * 0.25, 1.0), 0.0, 1.0);
        amount *= mix(0.35, 1.0, nearness);
    }

    vec3 sum = vec3(0.0);
    for (int i = 0; i < SAMPLES; i++) {
        float scale = 1.0 - amount * float(i) / float(SAMPLES - 1);
        sum += texture(DiffuseSampler, vec2(0.5) + fromCentre * scale).rgb;
    }
    fragColor = vec4(sum / float(SAMPLES), 1.0);
}
