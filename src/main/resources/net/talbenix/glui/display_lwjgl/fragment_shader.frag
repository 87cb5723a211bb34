#version 150
// The atlas is texture_size pixels square and bound to the three units. A unit with
// texture_unit_size > 0 repeats inside cells of that many pixels.
struct LightInfo {
	vec3 position;
	vec3 color;
	vec3 intensity;
};
struct MaterialInfo {
	vec3 rateAmbient;
	vec3 rateDiffuse;
	vec3 rateSpecular;
	float Shininess;
};

uniform LightInfo Light;
uniform MaterialInfo Mtl;
uniform vec3 CameraPos;
uniform int useLight;
uniform float texture_size;
uniform sampler2D texSampler[3];
uniform float texture_unit_size[3];

in vec3 f_pos;
in vec3 f_normal;
flat in int f_sampler;
in vec4 f_tex_area;
in vec2 f_tex_uv;
in vec4 f_color;

out vec4 fragColor;

void main() {
	vec2 pos = f_tex_area.xy + f_tex_uv * f_tex_area.zw;
	float unit = f_sampler == 0 ? texture_unit_size[0] : f_sampler == 1 ? texture_unit_size[1] : texture_unit_size[2];
	if (unit > 0.0) {
		vec2 cell = floor(f_tex_area.xy / unit) * unit;
		pos = cell + mod(pos - cell, unit);
	}
	vec2 uv = pos / texture_size;
	vec4 tex;
	if (f_sampler == 0) tex = texture(texSampler[0], uv);
	else if (f_sampler == 1) tex = texture(texSampler[1], uv);
	else tex = texture(texSampler[2], uv);
	vec4 color = tex * f_color;

	if (useLight == 1) {
		vec3 n = normalize(f_normal);
		vec3 l = normalize(Light.position - f_pos);
		vec3 v = normalize(CameraPos - f_pos);
		float diffuse = abs(dot(n, l));
		float specular = pow(max(dot(reflect(-l, n), v), 0.0), Mtl.Shininess);
		vec3 light = Light.color * Light.intensity * (Mtl.rateAmbient + Mtl.rateDiffuse * diffuse + Mtl.rateSpecular * specular);
		color = vec4(color.rgb * light, color.a);
	}
	if (color.a <= 0.0) discard;
	fragColor = color;
}
